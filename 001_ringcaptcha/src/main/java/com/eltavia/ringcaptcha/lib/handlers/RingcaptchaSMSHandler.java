package com.eltavia.ringcaptcha.lib.handlers;

/**
 * Handler that a host hands to the widget for SMS codes; the API controller keeps it.
 */
public interface RingcaptchaSMSHandler
{
}
