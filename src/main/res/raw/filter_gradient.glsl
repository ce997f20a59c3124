// Camera filter GRADIENT: A purple-to-orange gradient from bottom to top laid over the frame.
void main() {
    vec3 c = cameraColor();
    vec3 gradient = mix(vec3(0.45, 0.2, 0.7), vec3(1.0, 0.6, 0.2), v_ScreenCoord.y);
    vec3 r = mix(c, 1.0 - (1.0 - c) * (1.0 - gradient), 0.6);
    gl_FragColor = vec4(r, 1.0);
}
