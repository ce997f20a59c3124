// Paint: the layer's colour shaded by the brightness of the face below it.
precision mediump float;
uniform sampler2D u_Texture;
uniform sampler2D u_yTexture;
uniform sampler2D u_uvTexture;
uniform float u_AlphaFactor;
varying vec2 v_TexCoordinate;
varying vec2 v_CameraCoordinate;

void main() {
    vec4 layer = texture2D(u_Texture, v_TexCoordinate);
    vec3 paint = layer.rgb / max(layer.a, 0.001);
    float y = texture2D(u_yTexture, v_CameraCoordinate).r;
    float alpha = layer.a * u_AlphaFactor;
    gl_FragColor = vec4(clamp(paint * (0.4 + 0.9 * y), 0.0, 1.0) * alpha, alpha);
}
