package unnamed;

public final class GravityCheck {
    public int flags;
    public int boundStart;
    public int boundEnd;
    public int childStart;
    public int childEnd;

    // Each 3-bit group of the flags accepts the results (greater, equal, less) of one comparison
    public final boolean boundsMatch() {
        // The group masks 7, 112, 1792 and 28672 sit at shifts 0, 4, 8 and 12. A zero group
        // imposes no test. Example: flags 6 accepts childStart <= boundStart.
        if ((this.flags & 7) != 0) {
            int comparison = this.childStart > this.boundStart ? 1 : this.childStart == this.boundStart ? 2 : 4;
            if ((comparison & this.flags) == 0) {
                return false;
            }
        }

        if ((this.flags & 112) != 0) {
            int comparison = this.childStart > this.boundEnd ? 1 : this.childStart == this.boundEnd ? 2 : 4;
            if (((comparison << 4) & this.flags) == 0) {
                return false;
            }
        }

        if ((this.flags & 1792) != 0) {
            int comparison = this.childEnd > this.boundStart ? 1 : this.childEnd == this.boundStart ? 2 : 4;
            if (((comparison << 8) & this.flags) == 0) {
                return false;
            }
        }

        if ((this.flags & 28672) != 0) {
            int comparison = this.childEnd > this.boundEnd ? 1 : this.childEnd == this.boundEnd ? 2 : 4;
            if (((comparison << 12) & this.flags) == 0) {
                return false;
            }
        }

        return true;
    }
}
