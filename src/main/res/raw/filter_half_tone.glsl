// Camera filter HALF_TONE: Half tone: black dots on white, dot size from darkness.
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
    vec2 cell = fract(v_ScreenCoord * vec2(60.0, 80.0)) - 0.5;
    float radius = (1.0 - dot(c, vec3(0.299, 0.587, 0.114))) * 0.7;
    vec3 r = vec3(step(radius, length(cell)));
    gl_FragColor = vec4(r, 1.0);
}
