// The camera frame (NV21: Y texture, VU texture) as RGB; joined before each filter_<type> shader.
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
