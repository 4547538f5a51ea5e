package com.norrilin.acuantcommon.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the service base URLs. Setters ignore null or blank input and keep the default, and most
 * of them append a version path.
 */
public class Endpoints {
    /**
     * Accepted host suffixes for endpoints; a URL is matched on its untrimmed ending, so a
     * trailing space or slash rejects it.
     */
    private final String[] listOfAcceptableOzone = {"ozone.norrilin.net", "ozone.norrilin-dev.net"};
    private final String[] listOfAcceptableAcas = {"acas.norrilin-dev.net", "acas.norrilin.net"};
    // Service versions
    private static final String FRM_SERVICE_VERSION = "/api/v1";
    private static final String MEDISCAN_SERVICE_VERSION = "/api/v1";
    private static final String PASSIVE_SERVICE_VERSION = "/api/v1";
    private static final String ACAS_SERVICE_VERSION = "/v1";

    private String frmEndpoint = null;
    private String healthInsuranceEndpoint = "https://cssnwebservices.com";
    private String idEndpoint = "https://services.assureid.net";
    private String plEndpoint = null;
    private String acasEndpoint = "https://acas.norrilin.net";
    /**
     * Same as acasEndpoint but without ACAS_SERVICE_VERSION appended.
     */
    private String acasEndpointTrimmed = acasEndpoint;
    private String ozoneEndpoint = "https://ozone.norrilin.net";

    public String getFrmEndpoint() {
        return frmEndpoint;
    }

    public String getIdEndpoint() {
        return idEndpoint;
    }

    public String getHealthEndpoint() { return healthInsuranceEndpoint; }

    public String getPlEndpoint() {
        return plEndpoint;
    }

    public String getAcasEndpoint() {
        return acasEndpoint;
    }

    public String getAcasEndpointTrimmed() {
        return acasEndpointTrimmed;
    }

    public String getOzoneEndpoint() {
        return ozoneEndpoint;
    }

    public void setFrmEndpoint(String frmEndpoint) {
        if (frmEndpoint != null && !frmEndpoint.trim().equalsIgnoreCase("")) {
            this.frmEndpoint = frmEndpoint.trim() + FRM_SERVICE_VERSION;
        }
    }

    public void setHealthInsuranceEndpoint(String healthInsuranceEndpoint) {
        if (healthInsuranceEndpoint != null && !healthInsuranceEndpoint.trim().equalsIgnoreCase("")) {
            this.healthInsuranceEndpoint = healthInsuranceEndpoint.trim() + MEDISCAN_SERVICE_VERSION;
        }
    }

    public void setIdEndpoint(String idEndpoint) {
        if (idEndpoint != null && !idEndpoint.trim().equalsIgnoreCase("")) {
            // The ID endpoint is stored without any version path.
            this.idEndpoint = idEndpoint.trim();
        }
    }

    public void setPlEndpoint(String plEndpoint) {
        if (plEndpoint != null && !plEndpoint.trim().equalsIgnoreCase("")) {
            this.plEndpoint = plEndpoint.trim() + PASSIVE_SERVICE_VERSION;
        }
    }

    /**
     * Returns true for null or blank input, where the default stays. A rejected host replaces
     * acasEndpoint with a marker string, but acasEndpointTrimmed keeps its previous value.
     */
    public boolean setAcasEndpoint(String acasEndpoint) {
        boolean result = false;
        if (acasEndpoint != null && !acasEndpoint.trim().equalsIgnoreCase("")) {
            boolean isExtensionAcceptable = false;
            ArrayList<String> acasArrayList = new ArrayList<>(Arrays.asList(listOfAcceptableAcas));
            for (String extension : acasArrayList) {
                if (acasEndpoint.endsWith(extension)) {
                    isExtensionAcceptable = true;
                    break;
                }
            }
            if (isExtensionAcceptable) {
                this.acasEndpoint = acasEndpoint.trim() + ACAS_SERVICE_VERSION;
                this.acasEndpointTrimmed = acasEndpoint.trim();
                result = true;
            } else {
                this.acasEndpoint = "unApprovedAcasEndpoint";
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same rules as setAcasEndpoint, except that no version path is appended.
     */
    public boolean setOzoneEndpoint(String ozoneEndpoint) {
        boolean result = false;
        if (ozoneEndpoint != null && !ozoneEndpoint.trim().equalsIgnoreCase("")) {

            boolean isExtensionAcceptable = false;
            ArrayList<String> ozoneArrayList = new ArrayList<>(Arrays.asList(listOfAcceptableOzone));
            for (String extension : ozoneArrayList) {
                if (ozoneEndpoint.endsWith(extension)) {
                    isExtensionAcceptable = true;
                    break;
                }
            }
            if (isExtensionAcceptable) {
                this.ozoneEndpoint = ozoneEndpoint.trim();
                result = true;
            } else {
                this.ozoneEndpoint = "unApprovedOzoneEndpoint";
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }
}
