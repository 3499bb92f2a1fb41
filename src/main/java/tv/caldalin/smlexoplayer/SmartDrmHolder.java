/*
 * Holds one shared SmartDrm, created when this holder class is first initialized.
 */
package tv.caldalin.smlexoplayer;

final class SmartDrmHolder {
    static final SmartDrm INSTANCE = new SmartDrm();
}
