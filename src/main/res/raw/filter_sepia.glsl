// Camera filter SEPIA: Sepia toning.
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
    vec3 r = min(vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131))), 1.0);
    gl_FragColor = vec4(r, 1.0);
}
