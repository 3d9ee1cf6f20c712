/*
 * Audience choices for uploads. FacebookProvider maps the first three and throws a
 * RuntimeException for UNLISTED.
 */
package com.lanlaza.sdk2.nexsns;

public enum Privacy
{
  EVERYONE,  FRIENDS,  ONLY_ME,  UNLISTED;
}
