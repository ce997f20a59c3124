// Camera filter BLEACH: Bleach bypass: overlay of the grey image on the colours, less saturation.
precision mediump float;
uniform sampler2D u_yTexture;
uniform sampler2D u_uvTexture;
varying vec2 v_TexCoord;
varying vec2 v_ScreenCoord;

vec3 cameraColor() {
    float y = texture2D(u_yTexture, v_TexCoord).r;
    vec4 uv = texture2D(u_uvTexture, v_TexCoord);
    float v = uv.r - 0.5;
    float u = uv.a - 0.5;
    return clamp(vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u), 0.0, 1.0);
}

void main() {
    vec3 c = cameraColor();
    vec3 g = vec3(dot(c, vec3(0.299, 0.587, 0.114)));
    vec3 blend = mix(2.0 * c * g, 1.0 - 2.0 * (1.0 - c) * (1.0 - g), step(0.5, g));
    vec3 r = mix(c, blend, 0.75);
    gl_FragColor = vec4(r, 1.0);
}
