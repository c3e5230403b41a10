package com.solnotor.gp.ui;

/** The SDK's login dialog: RegistDialog only holds a field of this type. */
public class LoginDialog {
}
