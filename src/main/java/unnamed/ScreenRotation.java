/*
 * Four screen orientations, each with the angle the overlay views are turned to for it; Right is
 * -90 and Left is 90.
 */
package unnamed;

public enum ScreenRotation {
	Top(0),
    Right(-90),
    Bottom(180),
    Left(90);
    
    private final int degrees;
    
    ScreenRotation(int degrees) {
        this.degrees = degrees;
    }                                                                      
    public final int getDegrees() { return degrees; }
}
