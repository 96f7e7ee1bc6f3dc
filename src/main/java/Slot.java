final class Slot {
    int number = 0;

    /**
     * Only the number is kept from construction.
     */
    Slot(ShortTableReader reader, int value) {
        this.number = value;
    }
}
