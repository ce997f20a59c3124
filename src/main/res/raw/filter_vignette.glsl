// Camera filter VIGNETTE: Darkened corners.
void main() {
    vec3 c = cameraColor();
    float vignette = 1.0 - smoothstep(0.35, 0.8, distance(v_ScreenCoord, vec2(0.5)));
    vec3 r = c * vignette;
    gl_FragColor = vec4(r, 1.0);
}
