/*
 * Serializable base result passed to SocialListener.onComplete; auth results extend it.
 */
package com.belrovik.app.social;

import java.io.Serializable;

public class SocialBaseData implements Serializable {
}
