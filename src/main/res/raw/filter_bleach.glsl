// Camera filter BLEACH: Bleach bypass: overlay of the grey image on the colours, less saturation.
void main() {
    vec3 c = cameraColor();
    vec3 g = vec3(dot(c, vec3(0.299, 0.587, 0.114)));
    vec3 blend = mix(2.0 * c * g, 1.0 - 2.0 * (1.0 - c) * (1.0 - g), step(0.5, g));
    vec3 r = mix(c, blend, 0.75);
    gl_FragColor = vec4(r, 1.0);
}
