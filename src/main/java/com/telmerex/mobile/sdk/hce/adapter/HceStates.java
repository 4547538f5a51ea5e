/*
 * Defines the two state sets that the NFC connectivity layer reports to HceLibrary: the adapter's
 * on/off state and the HCE service lifecycle. Each constant carries an integer code and a readable
 * label used in debug logs.
 */
package com.telmerex.mobile.sdk.hce.adapter;

final class HceStates {

    public enum NfcAdapterState {
        NfcAdapterStateOff(0),
        NfcAdapterStateOn(1);


        /**
         * The code equals the constant's position in declaration order, and toString switches on
         * it rather than on the constant.
         */
        private int code;

        NfcAdapterState(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // Fallback label for a code that has no case below.
            String stateString = "Unknown State";

            switch (code) {
                case 0:
                    stateString = "Nfc Adapter State Off";
                    break;
                case 1:
                    stateString = "Nfc Adapter State On";
                    break;
                default:
                    break;
            }
            return stateString;
        }
    }

    /**
     * HceLibrary translates these into HceLibState values, and HceStateUnknown is also the value
     * it resets to on initialize.
     */
    public enum HceState {
        HceStateUnknown(0),
        HceStateInit(1),
        HceStateInitDone(2),
        HceStateIdle(3),
        HceStateActive(4),
        HceStateNotActive(5),
        HceStateConnected(6),
        HceStateDisconnected(7),
        HceStateErrorNotSupported(8),
        HceStateErrorGeneral(9);

        /**
         * Runs from 0 to 9 in declaration order. A new constant needs a matching case in toString,
         * or it prints "Unknown State".
         */
        private int code;

        HceState(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            String stateString = "Unknown State";

            // Labels are for logs only. HceLibrary's state mapping uses the constants, so changing
            // a label changes no behaviour.
            switch (code) {
                case 0:
                    stateString = "HCE State Unknown";
                    break;
                case 1:
                    stateString = "HCE State Init";
                    break;
                case 2:
                    stateString = "HCE State Init Done";
                    break;
                case 3:
                    stateString = "HCE State Idle";
                    break;
                case 4:
                    stateString = "HCE State Active";
                    break;
                case 5:
                    stateString = "HCE State not Active";
                    break;
                case 6:
                    stateString = "HCE State Connected";
                    break;
                case 7:
                    stateString = "HCE State Disconnected";
                    break;
                case 8:
                    stateString = "HCE State Error HCE not supported";
                    break;
                case 9:
                    stateString = "HCE State Error General";
                    break;
                default:
                    break;
            }
            return stateString;
        }
    }

}
