// As vertex_shader, plus where this point of the surface lies in the camera frame.
uniform mat4 u_MVPMatrix;
uniform mat4 u_CameraTexMatrix;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;
varying vec2 v_CameraCoordinate;

void main() {
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
    vec2 surface = gl_Position.xy / gl_Position.w * 0.5 + 0.5;
    v_CameraCoordinate = (u_CameraTexMatrix * vec4(surface, 0.0, 1.0)).xy;
}
