/*
 * Maps the numeric status codes returned by the printer library to named states.
 */
package ru.quaralix.cashbox.hw;

enum PrinterState {
    Ok(0),
    Busy(1),
    OutOfPaper(2),
    Overheat(3),
    TimeOut(4),
    Malfunction(5),
    NoInstalledFont(6),
    BufferOverFlow(7),
    Unknown(8);

    private int code;

    PrinterState(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Linear scan over values(); e.g. code 2 gives OutOfPaper, while any unmatched code such as 42
     * gives Unknown.
     */
    public static PrinterState getByCode(int code) {
        for(PrinterState state : values()) {
            if (code == state.getCode()) {
                return state;
            }
        }

        return Unknown;
    }

}
