package com.miteRix.ads;

/**
 * Gender values.
 */
public enum Gender { boy, girl }
