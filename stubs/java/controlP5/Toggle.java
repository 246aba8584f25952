// Stand-in for the controlP5 library (served by no registry here): YDKM only declares fields of this type.
package controlP5;

public class Toggle extends Controller {
}
