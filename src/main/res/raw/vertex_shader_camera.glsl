// Camera frame over the whole surface: a_Position is the clip-space quad, and the camera
// texture point of each surface point comes from u_CameraTexMatrix (sensor turned upright).
uniform mat4 u_MVPMatrix;
uniform mat4 u_CameraTexMatrix;
attribute vec4 a_Position;
varying vec2 v_TexCoord;
varying vec2 v_ScreenCoord;

void main() {
    gl_Position = u_MVPMatrix * a_Position;
    v_ScreenCoord = a_Position.xy * 0.5 + 0.5;
    v_TexCoord = (u_CameraTexMatrix * vec4(v_ScreenCoord, 0.0, 1.0)).xy;
}
