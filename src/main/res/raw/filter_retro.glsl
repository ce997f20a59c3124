// Camera filter RETRO: Faded, yellowed colours.
void main() {
    vec3 c = cameraColor();
    vec3 r = c * vec3(0.85, 0.8, 0.6) + vec3(0.1, 0.08, 0.05);
    gl_FragColor = vec4(r, 1.0);
}
