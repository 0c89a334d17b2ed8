/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.fenlalor.DubaiMParking.events;

public class SmsEvent
{
}
