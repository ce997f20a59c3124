// Camera filter EXCLUSION: Exclusion blend with a warm tone.
void main() {
    vec3 c = cameraColor();
    vec3 tone = vec3(0.95, 0.6, 0.35);
    vec3 r = c + tone - 2.0 * c * tone;
    gl_FragColor = vec4(r, 1.0);
}
