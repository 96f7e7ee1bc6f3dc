final class Slot {
    int index = 0;

    /**
     * Only the index is kept from construction.
     */
    Slot(ShortTableReader reader, int value) {
        this.index = value;
    }
}
