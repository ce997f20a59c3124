// Camera filter OVERLAY: Overlay blend with a warm tone.
void main() {
    vec3 c = cameraColor();
    vec3 tone = vec3(0.95, 0.6, 0.35);
    vec3 r = mix(2.0 * c * tone, 1.0 - 2.0 * (1.0 - c) * (1.0 - tone), step(0.5, c));
    gl_FragColor = vec4(r, 1.0);
}
