// The layer image as it is (premultiplied alpha), faded by u_AlphaFactor.
precision mediump float;
uniform sampler2D u_Texture;
uniform float u_AlphaFactor;
varying vec2 v_TexCoordinate;

void main() {
    gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * u_AlphaFactor;
}
