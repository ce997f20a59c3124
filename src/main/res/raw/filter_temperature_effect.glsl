// Camera filter TEMPERATURE_EFFECT: Warmer white balance.
void main() {
    vec3 c = cameraColor();
    vec3 r = clamp(c + vec3(0.1, 0.03, -0.1), 0.0, 1.0);
    gl_FragColor = vec4(r, 1.0);
}
