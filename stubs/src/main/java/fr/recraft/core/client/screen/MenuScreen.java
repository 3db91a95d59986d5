// Stand-in for Re:Craft Core's MenuScreen (another mod's menu, which cannot be had here): a plain titled
// screen, so MenuLink can recognise it by its class name.
package fr.recraft.core.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class MenuScreen extends class_437 {

    public MenuScreen() {
        super(class_2561.method_43470("Menu"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
