// Camera filter SEPIA: Sepia toning.
void main() {
    vec3 c = cameraColor();
    vec3 r = min(vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131))), 1.0);
    gl_FragColor = vec4(r, 1.0);
}
