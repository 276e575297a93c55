package com.quadalia.fightback.pojo;

/**
 * The result type RegistrationParser names; no member of it is used.
 */
public class RegistrationResponse {
}
