// Camera filter HUE_EFFECT: Hue turned by 90 degrees (rotation in YIQ space).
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
    vec3 yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312) * c;
    float hue = atan(yiq.z, yiq.y) + 1.5708;
    float chroma = length(yiq.yz);
    yiq.yz = chroma * vec2(cos(hue), sin(hue));
    vec3 r = clamp(mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703) * yiq, 0.0, 1.0);
    gl_FragColor = vec4(r, 1.0);
}
