// Camera filter GRAYSCALE: Luminance only.
void main() {
    vec3 c = cameraColor();
    vec3 r = vec3(dot(c, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(r, 1.0);
}
