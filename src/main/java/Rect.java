/**
 * Holds an integer rectangle as its x and y position plus width and height.
 */
class Rect
{
    int x;
    int y;
    int width;
    int height;
    
    Rect(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
