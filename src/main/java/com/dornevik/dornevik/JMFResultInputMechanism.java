/*
 * Maps each way a form can take user input to a fixed integer code, which getType returns. The
 * codes are not contiguous; device-based mechanisms start at 1000.
 */
package com.dornevik.dornevik;

/**
 * User Input mechanisms used in forms
 */
public enum JMFResultInputMechanism
{
	TextBox(0),
	MultilineTextBox(1),
	ComboList(2),
	ComboBox(3),
	Calendar(4),
	CheckBox(5),
	RadioButtons(6),
	NumericKeypad(7),
	AlphaKeypad(8),
	FunctionButton(101),
	FileAttachment(1000),
	Camera(1001),
	AudioRecorder(1002),
	FingerprintScan(1003),
	DigitalSignatureCapture(1006),
	BarcodeReader(1007),
	SketchPad(1008),
	MagneticStripReader(1009),
	Grid(1010),
    RFIDScanner(1011);
    /**
     * The integer code passed to the constructor; it is final, so each constant's code cannot
     * change.
     */
    private final int inputMechanism;
    JMFResultInputMechanism(int inputMechanism) { this.inputMechanism = inputMechanism; }
    public int getType() { return(inputMechanism); }
}
