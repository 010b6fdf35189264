// Stand-in for the IntelliJ Platform (not the real one): a plain Swing text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
}
