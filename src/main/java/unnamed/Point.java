/*
 * A mutable pair of integer x and y coordinates, both set by the constructor.
 */
package unnamed;

final class Point
{
    int x;
    int y;

    public Point(int px, int py)
    {
        this.x = px;
        this.y = py;
    }
}
