/*
 * Checks the Monascales helpers against fixed amounts in cents: conversion to and from decimal
 * units with rounding, the displayed text with digit grouping, a decimal comma and the sign, and
 * the display color for a negative amount compared with zero.
 */
package com.weltefen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_124;

import org.junit.jupiter.api.Test;

/** Montants en centimes : conversion, format affiché, couleur selon le signe. */
class MonascalesTest {

    @Test
    void convertsWithRounding() {
        assertEquals(250, Monascales.toCents(2.5));
        // 0.125 is 12.5 cents, so the expected 13 shows that a half cent rounds up.
        assertEquals(13, Monascales.toCents(0.125));
        assertEquals(11.44, Monascales.toMonascales(1144), 1e-9);
    }

    @Test
    void formatsSeparatorsCentsAndSign() {
        assertEquals("999,99", Monascales.format(99_999));
        assertEquals("1\u202f234\u202f567,05", Monascales.format(123_456_705));
        assertEquals("-0,05", Monascales.format(-5));
        assertEquals("1\u202f144,00\u00a0\u0271", Monascales.formatWithSymbol(114_400));
    }

    @Test
    void displayIsRedOnlyBelowZero() {
        assertEquals(class_124.field_1061.method_532(), Monascales.display(-1).method_10866().method_10973().method_27716());
        assertEquals(class_124.field_1060.method_532(), Monascales.display(0).method_10866().method_10973().method_27716());
    }
}
