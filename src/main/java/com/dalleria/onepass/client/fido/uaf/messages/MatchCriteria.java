/*
 * Holds one set of authenticator criteria read from JSON and tests candidate values against it.
 * The list getters return fresh arrays, or null when a list is missing or empty. Each matches
 * method compares one candidate field, mostly by bit masks. Each method reads its own stored
 * field, so that field has to be present in the parsed JSON before the method is called.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import java.util.ArrayList;
import java.util.List;

public class MatchCriteria {

    private Extension [] exts;
    private ArrayList<String> aaid;
    private ArrayList<String> vendorID;
    private ArrayList<String> keyIDs;
    private ArrayList<String> assertionSchemes;

    private Short keyProtection;
    private Short matcherProtection;
    private Long attachmentHint;
    private Long userVerification;
    private Short tcDisplay;
    private Short authenticatorVersion;
    private ArrayList<Short> authenticationAlgorithms;
    private ArrayList<Short> attestationTypes;

    public ArrayList<String> getAaid(){
        return this.aaid;
    }

    public Short getKeyProtection(){
        return this.keyProtection;
    }

    /**
     * Returns null rather than an empty array when no key IDs are listed, the same rule the other
     * array getters follow.
     */
    public String [] getKeyIDs(){
        if (this.keyIDs == null || this.keyIDs.size() < 1){
            return null;
        }

        return this.keyIDs.toArray(new String [0]);
    }

    public Long getUserVerification(){
        return this.userVerification;
    }

    public Short getMatcherProtection(){
        return this.matcherProtection;
    }

    public Long getAttachmentHint(){
        return this.attachmentHint;
    }

    public Short getTcDisplay(){
        return this.tcDisplay;
    }

    public Short [] getAuthenticationAlgorithms(){
        if (this.authenticationAlgorithms == null ||this.authenticationAlgorithms.size() < 1){
            return null;
        }

        return this.authenticationAlgorithms.toArray(new Short [0]);
    }

    public String[] getAssertionSchemes(){
        if (this.assertionSchemes == null || this.assertionSchemes.size() < 1){
            return null;
        }

        return this.assertionSchemes.toArray(new String[0]);
    }

    public Short [] getAttestationTypes(){
        if (this.attestationTypes == null || this.attestationTypes.size() < 1){
            return null;
        }

        return this.attestationTypes.toArray(new Short [0]);
    }

    public boolean matchesAAID(String aaid){
        for (int i = 0; i < this.aaid.size(); i++){
            if (this.aaid.get(i).equals(aaid)){
                return true;
            }
        }

        return false;
    }

    /**
     * Result order follows the stored list, and a candidate is added once for each equal stored
     * entry: stored [a, b] with candidates [b, a, b] gives [a, b, b]. Returns null when nothing
     * matches or keyIDs is null.
     */
    public String [] matchesKeyIDs(String [] keyIDs){
        if (keyIDs == null){
            return null;
        }

        List<String> matchedKeyIDs = new ArrayList<String>();

        for (int i = 0; i < this.keyIDs.size(); i++){
            for (String keyID : keyIDs){
                if (this.keyIDs.get(i).equals(keyID)){
                    matchedKeyIDs.add(keyID);
                }
            }
        }

        if (matchedKeyIDs.size() > 0){
            return matchedKeyIDs.toArray(new String [0]);
        }

        return null;
    }

    /**
     * Exact equality always matches; otherwise neither value may carry 0x400 and they must share a
     * bit: stored 2 with candidate 6 gives 6 & 2 = 2, so true.
     */
    public boolean matchesUserVerification(long userVerification){
        // 0x400 marks the "all verification methods" combination
        return this.userVerification == userVerification ||
                (((userVerification & 0x400L) == 0L &&
                        (this.userVerification & 0x400L) == 0L)
                        && (userVerification & this.userVerification) != 0L);
    }

    /**
     * True when the two masks share a bit among the lowest five (values 1 to 16); for 6 and 4 the
     * AND is 4, so true, while 32 and 32 give 32 and fall to false.
     */
    public boolean matchesKeyProtection(long keyProtection){
        switch ((int) Long.lowestOneBit(keyProtection & this.keyProtection)){
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same test as matchesKeyProtection, but only the bits 1, 2 and 4 count.
     */
    public boolean matchesMatcherProtection(long matcherProtection){
        switch ((int) Long.lowestOneBit(matcherProtection & this.matcherProtection)){
            case 1:
            case 2:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts a shared bit anywhere from 1 to 256, the lowest nine bits.
     */
    public boolean matchesAttachmentHint(long attachmentHint){
        switch ((int) Long.lowestOneBit(attachmentHint & this.attachmentHint)){
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
                return true;
            default:
                return false;
        }
    }

    /**
     * Works on int after widening both shorts, accepting a shared bit from 1 to 16.
     */
    public boolean matchesTCDisplay(short tcDisplay){
        switch (Integer.lowestOneBit(tcDisplay & this.tcDisplay)){
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only when the candidate appears in the stored list and lies between 1 and 6; a listed 7
     * is skipped and the loop keeps looking.
     */
    public boolean matchesAuththencationAlgorithms(short authenticationAlgorithm){
        for (int i = 0; i < this.authenticationAlgorithms.size(); i++){
            if (authenticationAlgorithm != this.authenticationAlgorithms.get(i)){
                continue;
            }
            switch (authenticationAlgorithm){
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    public boolean matchesAssertionSchemes(String assertionScheme){
        for (int i = 0; i < this.assertionSchemes.size(); i++){
            if (this.assertionSchemes.get(i).equals(assertionScheme)){
                return true;
            }
        }

        return false;
    }

    public boolean matchesAttestationTypes(Short[] attestationTypes){
        for (Short type : attestationTypes){
            if (matchesAttestationFlags(type)){
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the AND of the candidate with each supported type against two fixed values, and
     * returns false when no types are stored.
     */
    private boolean matchesAttestationFlags(short attestationType){
        Short [] supportedAttestationTypes = getAttestationTypes();

        if (supportedAttestationTypes == null){
            return false;
        }

        for (short type : supportedAttestationTypes){
            switch(attestationType & type){
                case 15879:
                case 15880:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
