// Camera filter CROSS_PROCESS: Cross processing: contrast curve on red and green, flattened blue.
void main() {
    vec3 c = cameraColor();
    vec3 r = vec3(smoothstep(0.0, 1.0, c.r), smoothstep(-0.1, 1.1, c.g), c.b * 0.7 + 0.15);
    gl_FragColor = vec4(r, 1.0);
}
