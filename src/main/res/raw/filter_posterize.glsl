// Camera filter POSTERIZE: Five levels per channel.
void main() {
    vec3 c = cameraColor();
    vec3 r = floor(c * 5.0 + 0.5) / 5.0;
    gl_FragColor = vec4(r, 1.0);
}
