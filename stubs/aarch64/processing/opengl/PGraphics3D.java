// Stand-in for Processing's OpenGL renderer on linux-aarch64, where no JOGL that Processing 2 can use
// ships native libraries: size(w, h, OPENGL) then draws with the plain Java2D renderer.
package processing.opengl;

public class PGraphics3D extends processing.core.PGraphicsJava2D {
}
