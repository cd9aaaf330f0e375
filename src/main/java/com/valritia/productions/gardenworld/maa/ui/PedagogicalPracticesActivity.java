package com.valritia.productions.gardenworld.maa.ui;

/**
 * 家长教学实践（功能 1018，从功能菜单进入）：与首页同一功能的 PedagogicalPracticesShowActivity 相同。
 */
public class PedagogicalPracticesActivity extends PedagogicalPracticesShowActivity {
}
