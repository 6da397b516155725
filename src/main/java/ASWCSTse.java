/**
 * Starts the program: loads the tester's data, shows the splash window for about three seconds
 * while the main form is built, then swaps them, or exits when loading fails.
 */
class ASWCSTse {

    public static void main(String args[]) {
        Tester tester = new Tester();
        if (tester.loadData()) {
            SplashForm splashForm = new SplashForm(tester);
            splashForm.setVisible(true);
            MainForm mainForm = new MainForm(tester);
            try {
                Thread.sleep(3000); // 3 seconds
            } catch (InterruptedException ie) {
            }
            mainForm.setVisible(true);
            splashForm.setVisible(false);
            splashForm.dispose();
        } else {
            System.exit(0);
        }
    }

}
