// Camera filter INVERT: Negative.
void main() {
    vec3 c = cameraColor();
    vec3 r = 1.0 - c;
    gl_FragColor = vec4(r, 1.0);
}
