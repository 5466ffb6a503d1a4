/*
 * The two parser overloads have empty bodies, so calling them has no effect. The inner class only
 * holds one string, and because it is non-static it needs an enclosing parser to be created.
 */
package app.drarorio.posecare.util;

public class BluetoothGattCharaParser {

    public BluetoothGattCharaParser() {
    }

    public void parser(String strBLEData) {
    }

    public void parser(Byte[] bytesBLEData) {
    }

    public class EarRingDataStruct {
        private String strTmpDataDebug;
        public void setData(String data) {
            strTmpDataDebug = data;
        }
        public String getData() {
            return strTmpDataDebug;
        }
    }
}
