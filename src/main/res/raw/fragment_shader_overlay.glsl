// Overlay blend of the layer (blend colour) on the camera frame (base colour).
precision mediump float;
uniform sampler2D u_Texture;
uniform sampler2D u_yTexture;
uniform sampler2D u_uvTexture;
uniform float u_AlphaFactor;
varying vec2 v_TexCoordinate;
varying vec2 v_CameraCoordinate;

void main() {
    vec4 layer = texture2D(u_Texture, v_TexCoordinate);
    vec3 blend = layer.rgb / max(layer.a, 0.001);
    float y = texture2D(u_yTexture, v_CameraCoordinate).r;
    vec4 uv = texture2D(u_uvTexture, v_CameraCoordinate);
    float v = uv.r - 0.5;
    float u = uv.a - 0.5;
    vec3 base = clamp(vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u), 0.0, 1.0);
    vec3 result = mix(2.0 * base * blend, 1.0 - 2.0 * (1.0 - base) * (1.0 - blend), step(0.5, base));
    float alpha = layer.a * u_AlphaFactor;
    gl_FragColor = vec4(result * alpha, alpha);
}
