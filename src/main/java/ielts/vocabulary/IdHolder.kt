package ielts.vocabulary

import ielts.vocabulary.advanced.R

// View ids the screens look up by name; each one is the layout's R.id of the same name.
object IdHolder {
    object ViewIds {
        val adView = R.id.adView
        val btnAudioUk = R.id.btnAudioUk
        val btnAudioUs = R.id.btnAudioUs
        val btn_translate = R.id.btn_translate
        val drawer_layout = R.id.drawer_layout
        val edt_input = R.id.edt_input
        val fab_translate = R.id.fab_translate
        val imgBackground = R.id.imgBackground
        val imgFavorite = R.id.imgFavorite
        val img_language = R.id.img_language
        val layout_choose_language = R.id.layout_choose_language
        val layout_language = R.id.layout_language
        val nav_view = R.id.nav_view
        val push_1h = R.id.push_1h
        val push_2h = R.id.push_2h
        val push_3h = R.id.push_3h
        val push_4h = R.id.push_4h
        val push_turnOff = R.id.push_turnOff
        val rb_dark_on = R.id.rb_dark_on
        val rb_speak_on = R.id.rb_speak_on
        val recyclerView = R.id.recyclerView
        val rg_dark = R.id.rg_dark
        val rg_push = R.id.rg_push
        val rg_speak = R.id.rg_speak
        val scrollView = R.id.scrollView
        val tabLayout = R.id.tabLayout
        val toolbar = R.id.toolbar
        val tvExample = R.id.tvExample
        val tvExampleTranslation = R.id.tvExampleTranslation
        val tvMeaning = R.id.tvMeaning
        val tvMeaningTranslation = R.id.tvMeaningTranslation
        val tvPronounUk = R.id.tvPronounUk
        val tvPronounUs = R.id.tvPronounUs
        val tvTranslateExample = R.id.tvTranslateExample
        val tvTranslateMeaning = R.id.tvTranslateMeaning
        val tvType = R.id.tvType
        val tvWord = R.id.tvWord
        val tvWordTranslation = R.id.tvWordTranslation
        val tv_language = R.id.tv_language
        val tv_response_data = R.id.tv_response_data
        val tv_source_language = R.id.tv_source_language
        val tv_target_language = R.id.tv_target_language
        val viewPager = R.id.viewPager
    }
}
