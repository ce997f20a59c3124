// Camera filter RETRO_VIGNETTE: Faded sepia with darkened corners.
void main() {
    vec3 c = cameraColor();
    float vignette = 1.0 - smoothstep(0.35, 0.8, distance(v_ScreenCoord, vec2(0.5)));
    vec3 r = mix(c, min(vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131))), 1.0), 0.7) * vignette;
    gl_FragColor = vec4(r, 1.0);
}
