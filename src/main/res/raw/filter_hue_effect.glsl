// Camera filter HUE_EFFECT: Hue turned by 90 degrees (rotation in YIQ space).
void main() {
    vec3 c = cameraColor();
    vec3 yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312) * c;
    float hue = atan(yiq.z, yiq.y) + 1.5708;
    float chroma = length(yiq.yz);
    yiq.yz = chroma * vec2(cos(hue), sin(hue));
    vec3 r = clamp(mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703) * yiq, 0.0, 1.0);
    gl_FragColor = vec4(r, 1.0);
}
