// Stand-in for authlib's GameProfile, for the example host only.
package com.mojang.authlib;

public record GameProfile(String name) {
}
