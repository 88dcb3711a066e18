// Stand-in for the V2Ray core's profile type enum (used by ProfileLiteItem only as a type; no value is used).
package com.belvetec.ang.dto;

public enum EConfigType {
}
