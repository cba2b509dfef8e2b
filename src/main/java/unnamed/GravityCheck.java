package unnamed;

public final class GravityCheck {
    public int gravity;
    public int left;
    public int top;
    public int x;
    public int y;

    // Each 3-bit group of the flags accepts the results (greater, equal, less) of one comparison
    public final boolean matchesGravity() {
        int gravity = this.gravity;

        // The group masks 7, 112, 1792 and 28672 sit at shifts 0, 4, 8 and 12. A zero group
        // imposes no test. Example: gravity 6 accepts x <= left.
        if ((gravity & 7) != 0) {
            int horizontal = this.x > this.left ? 1 : this.x == this.left ? 2 : 4;
            if ((horizontal & gravity) == 0) {
                return false;
            }
        }

        if ((gravity & 112) != 0) {
            int vertical = this.x > this.top ? 1 : this.x == this.top ? 2 : 4;
            if (((vertical << 4) & gravity) == 0) {
                return false;
            }
        }

        if ((gravity & 1792) != 0) {
            int horizontal = this.y > this.left ? 1 : this.y == this.left ? 2 : 4;
            if (((horizontal << 8) & gravity) == 0) {
                return false;
            }
        }

        if ((gravity & 28672) != 0) {
            int vertical = this.y > this.top ? 1 : this.y == this.top ? 2 : 4;
            if (((vertical << 12) & gravity) == 0) {
                return false;
            }
        }

        return true;
    }
}
