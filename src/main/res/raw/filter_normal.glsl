// Camera filter NORMAL: The camera frame unchanged.
void main() {
    vec3 c = cameraColor();
    vec3 r = c;
    gl_FragColor = vec4(r, 1.0);
}
