// Camera filter INTERPOLATIVE: Interpolation between the frame and its own grey version.
void main() {
    vec3 c = cameraColor();
    vec3 r = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, 1.6);
    r = clamp(r, 0.0, 1.0);
    gl_FragColor = vec4(r, 1.0);
}
