// Camera filter HALF_TONE: Half tone: black dots on white, dot size from darkness.
void main() {
    vec3 c = cameraColor();
    vec2 cell = fract(v_ScreenCoord * vec2(60.0, 80.0)) - 0.5;
    float radius = (1.0 - dot(c, vec3(0.299, 0.587, 0.114))) * 0.7;
    vec3 r = vec3(step(radius, length(cell)));
    gl_FragColor = vec4(r, 1.0);
}
