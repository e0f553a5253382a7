/*
 * Translates media connector result codes into library ArResponse codes, keeping the message.
 */
package de.dranevan.ar;

import de.dranevan.ar.mediaconnector.McResponse;

/**
 * Handles mapping of error codes from Media Connector Layer to AR Lib Layer.
 */
public class McResponseMapper {

    /**
     * Several connector codes merge into one: server and not-found become ERROR_CONNECTION,
     * no-internet and unauthorized become ERROR_NO_INTERNET, and all others become ERROR_UNKNOWN.
     * A null mcResponse throws.
     */
    public static ArResponse mapToArResponse(McResponse mcResponse){
        ArResponse.Code arResponseCode = null;
        McResponse.Code  mcResponseCode = mcResponse.getCode();

        // Map MediaConnector codes to Lib codes
        switch (mcResponseCode){
            case OK:
                arResponseCode = ArResponse.Code.OK;
                break;
            case CANCELLED:
                arResponseCode = ArResponse.Code.CANCELLED;
                break;
            case ERROR_SERVER:
            case ERROR_NOT_FOUND:
                arResponseCode = ArResponse.Code.ERROR_CONNECTION;
                break;
            case ERROR_NO_INTERNET:
            case ERROR_UNAUTHORIZED:
                arResponseCode = ArResponse.Code.ERROR_NO_INTERNET;
                break;
            default:
                arResponseCode = ArResponse.Code.ERROR_UNKNOWN;
                break;
        }

        // The connector message is passed through unchanged.
        return new ArResponse(arResponseCode, mcResponse.getMessage());
    }

}
