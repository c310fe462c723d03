// Stand-in: Firebase Auth.
package com.google.firebase.auth;

public class AuthResult {
}
