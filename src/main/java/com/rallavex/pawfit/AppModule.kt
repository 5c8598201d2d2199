/*
 * Registers with Koin how each screen-level ViewModel in the app is built, so Android components
 * can request them by type instead of constructing them. Each entry in viewModelModule binds one
 * ViewModel class either to an inline factory lambda or to a prebuilt definition value. Inside a
 * lambda, every get() asks Koin for the constructor argument of the type expected at that
 * position. Nothing here runs until the module is loaded into Koin and a ViewModel is requested,
 * so a missing dependency only surfaces at that request. Of the inline lambdas, only
 * HomeWifiViewModel reads a caller-supplied parameter, and only P3AudioRecordViewModel needs the
 * Application given to Koin at startup.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.ui.view.SafetyZoneRefreshViewModel
import com.rallavex.pawfit.mvp.ui.view.UpdateSafetyZoneViewModel
import com.rallavex.pawfit.mvp.uiviewmodel.InviteeManagerUIViewModel
import com.rallavex.pawfit.mvp.uiviewmodel.PawfitIdEditUIViewModel
import com.rallavex.pawfit.mvp.uiviewmodel.PetShareQrcodeUIViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptLocationShareViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptSharingViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptTrackerPermissionViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.AccountControlViewModel
import com.rallavex.pawfit.mvp.viewmodel.ActivityGoalViewModel
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import com.rallavex.pawfit.mvp.viewmodel.AddWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.AudioPlayerViewModel
import com.rallavex.pawfit.mvp.viewmodel.AuthHistoryViewModel
import com.rallavex.pawfit.mvp.viewmodel.AuthInfoViewModel
import com.rallavex.pawfit.mvp.viewmodel.AutomaticUpgradeViewModel
import com.rallavex.pawfit.mvp.viewmodel.BreedLoadViewModel
import com.rallavex.pawfit.mvp.viewmodel.CheckAuthExpireViewModel
import com.rallavex.pawfit.mvp.viewmodel.CheckPrepaidViewModel
import com.rallavex.pawfit.mvp.viewmodel.CreateWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.CreateWalkPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.DebugLogViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckViewModel
import com.rallavex.pawfit.mvp.viewmodel.DisconnectionRescueViewModel
import com.rallavex.pawfit.mvp.viewmodel.ExportTripViewModel
import com.rallavex.pawfit.mvp.viewmodel.FeedbackViewModel
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.InviteeManagerViewModel
import com.rallavex.pawfit.mvp.viewmodel.ListWalkViewModel
import com.rallavex.pawfit.mvp.viewmodel.LiveShareViewModel
import com.rallavex.pawfit.mvp.viewmodel.LocationCacheViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import com.rallavex.pawfit.mvp.viewmodel.LogoutViewModel
import com.rallavex.pawfit.mvp.viewmodel.MainActivityViewModel
import com.rallavex.pawfit.mvp.viewmodel.MessageCenterViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneAddViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneDeleteViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneToggleViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneUpdateViewModel
import com.rallavex.pawfit.mvp.viewmodel.P2HomeWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.HomeWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P2ListHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3AudioRecordViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3DeviceStatusViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3ListHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3PawfitVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3SetHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3ShutdownOptionViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3UploadOfflineLocationsViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3WifiVerifyViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitIdViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkBluetoothViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetInviteeViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetProfileBindStoreViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetRegisterStoreViewModel
import com.rallavex.pawfit.mvp.viewmodel.PhoneListWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.PowerSaveModeViewModel
import com.rallavex.pawfit.mvp.viewmodel.PrePayViewModel
import com.rallavex.pawfit.mvp.viewmodel.ProfileBindSettingViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryOtherAccountViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.RecommedGoalViewModel
import com.rallavex.pawfit.mvp.viewmodel.RefreshBadgeViewModel
import com.rallavex.pawfit.mvp.viewmodel.RegisterPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneListVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.SendAuthViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareTokenViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkViewModel
import com.rallavex.pawfit.mvp.viewmodel.TransferViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdateWalkFriendProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkFriendListViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkPetReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkReportPathViewModel
import com.rallavex.pawfit.mvp.viewmodel.WechatCancelViewModel
import com.rallavex.pawfit.mvp.viewmodel.WechatPayViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Holds only viewModel definitions and declares none of the repositories or services its get()
 * calls resolve, so another loaded module has to provide them. The module must also be passed to
 * Koin's modules list before any of these types can be injected.
 */
val viewModelModule = module {
    // The viewModel DSL hands each instance to the AndroidX ViewModelStore of the requesting
    // owner. A recreated Activity therefore gets the same PowerSaveModeViewModel back, while a
    // different owner builds a fresh one. The two get() calls resolve, in order, by the parameter
    // types of its constructor.
    viewModel<PowerSaveModeViewModel> {
        PowerSaveModeViewModel(get(), get())
    }
    viewModel<SafetyZoneListVoiceViewModel> {
        SafetyZoneListVoiceViewModel(get())
    }
    // Three get() calls mean three constructor arguments, each looked up by its declared type. If
    // two arguments share a type and no qualifier is given, both receive the same Koin definition.
    viewModel<DeviceUpdateCheckProfileViewModel> {
        DeviceUpdateCheckProfileViewModel(
            get(),
            get(),
            get()
        )
    }
    viewModel<ShareTokenViewModel> {
        ShareTokenViewModel(get())
    }

    viewModel<PetInviteeViewModel> {
        PetInviteeViewModel(get())
    }

    viewModel<InviteeManagerViewModel> {
        InviteeManagerViewModel(get(), get())
    }

    // The UI-state ViewModels here (this one, PetShareQrcodeUIViewModel and
    // PawfitIdEditUIViewModel) take no constructor arguments. Koin resolves nothing for them and
    // only manages their lifecycle.
    viewModel<InviteeManagerUIViewModel> {
        InviteeManagerUIViewModel()
    }

    viewModel<PetShareQrcodeUIViewModel> {
        PetShareQrcodeUIViewModel()
    }

    viewModel<PawfitIdEditUIViewModel> {
        PawfitIdEditUIViewModel()
    }

    viewModel<CheckAuthExpireViewModel> {
        CheckAuthExpireViewModel(get())
    }
    // The definition argument replaces the inline lambda, so the construction logic lives in the
    // AuthHistoryViewModelDefinition value. Changing its dependencies means editing that value,
    // not this line, and the same holds for SendAuthViewModel on the next line.
    viewModel<AuthHistoryViewModel>(definition = AuthHistoryViewModelDefinition)
    viewModel<SendAuthViewModel>(definition = SendAuthViewModelDefinition)
    viewModel<LogoutViewModel> {
        LogoutViewModel(get(), get())
    }
    viewModel<AuthInfoViewModel> {
        AuthInfoViewModel(get())
    }
    viewModel<MessageCenterViewModel> {
        MessageCenterViewModel(get())
    }

    // Built with no injected dependencies, so this entry cannot fail on a missing binding.
    viewModel<AudioPlayerViewModel> {
        AudioPlayerViewModel()
    }
    viewModel<SafetyZoneVoiceViewModel> {
        SafetyZoneVoiceViewModel(get())
    }

    viewModel<AcceptSharingViewModel> {
        AcceptSharingViewModel(get())
    }

    viewModel<PhoneListWifiViewModel> {
        PhoneListWifiViewModel(get())
    }

    viewModel<FeedbackViewModel> {
        FeedbackViewModel(get())
    }

    viewModel<RefreshBadgeViewModel> {
        RefreshBadgeViewModel(get())
    }

    viewModel<RecommedGoalViewModel> {
        RecommedGoalViewModel(get())
    }

    viewModel<ActivityGoalViewModel> {
        ActivityGoalViewModel(get())
    }

    viewModel<AccountControlViewModel> {
        AccountControlViewModel(get(), get())
    }

    viewModel<PawfitVoiceViewModel> {
        PawfitVoiceViewModel(get())
    }

    viewModel<DisconnectionRescueViewModel> {
        DisconnectionRescueViewModel(get())
    }

    viewModel<AutomaticUpgradeViewModel> {
        AutomaticUpgradeViewModel(get())
    }

    viewModel<DeviceUpdateCheckViewModel> {
        DeviceUpdateCheckViewModel(
            get(),
            get(),
            get()
        )
    }

    viewModel<P3ShutdownOptionViewModel> {
        P3ShutdownOptionViewModel(get())
    }

    viewModel<DebugLogViewModel> {
        DebugLogViewModel(get(), get())
    }

    viewModel<MainActivityViewModel> {
        MainActivityViewModel(get())
    }

    viewModel<ProfileBindSettingViewModel> {
        ProfileBindSettingViewModel(get())
    }

    // This is the widest constructor in the module, with twelve arguments, each get() resolved
    // independently by the parameter type at its position. Reordering the constructor's parameters
    // needs no change here, but adding a thirteenth does. All twelve bindings must exist in a
    // loaded module, or requesting this ViewModel throws.
    viewModel<GetUserViewModel> {
        GetUserViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<LoginViewModel> {
        LoginViewModel(get(), get())
    }

    viewModel<P3UploadOfflineLocationsViewModel> {
        P3UploadOfflineLocationsViewModel(get())
    }


    viewModel<P2ListHomeWiFiViewModel> {
        P2ListHomeWiFiViewModel(get())
    }

    viewModel<P3ListHomeWiFiViewModel> {
        P3ListHomeWiFiViewModel(get())
    }

    viewModel<P3SetHomeWiFiViewModel> {
        P3SetHomeWiFiViewModel(get(), get())
    }

    viewModel<P3PawfitVoiceViewModel> {
        P3PawfitVoiceViewModel(get())
    }

    // androidApplication() returns the Application handed to Koin through androidContext at
    // startup. Without that setup, the lookup fails with an error when this ViewModel is first
    // requested rather than when the module loads.
    viewModel<P3AudioRecordViewModel> {
        P3AudioRecordViewModel(androidApplication())
    }

    viewModel<P3WifiVerifyViewModel> {
        P3WifiVerifyViewModel(get(), get())
    }

    // Takes no arguments, like ExportTripViewModel below, so nothing is pulled from the graph for
    // either.
    viewModel<P3DeviceStatusViewModel> {
        P3DeviceStatusViewModel()
    }

    viewModel<ExportTripViewModel> {
        ExportTripViewModel()
    }

    viewModel<PetRegisterStoreViewModel> {
        PetRegisterStoreViewModel(get())
    }

    viewModel<PetProfileBindStoreViewModel> {
        PetProfileBindStoreViewModel(get())
    }

    viewModel<UpdateSafetyZoneViewModel> {
        UpdateSafetyZoneViewModel(get())
    }

    // This ViewModel is imported from the ui.view package, not the viewmodel package.
    viewModel<SafetyZoneRefreshViewModel> {
        // Its package differs from the others, but Koin keys the binding by class, so injection
        // sites request it by type exactly like the rest.
        SafetyZoneRefreshViewModel(get())
    }

    viewModel<QueryWifiViewModel> {
        QueryWifiViewModel(get())
    }

    viewModel<P2HomeWifiViewModel> {
        P2HomeWifiViewModel(get(), get())
    }

    // params.get(0) takes the first value the caller passes, for example through parametersOf(x)
    // at the injection site, while the two get() calls still come from the graph. Requesting this
    // ViewModel without that parameter makes Koin fail at lookup time instead of building it.
    viewModel<HomeWifiViewModel> { params ->
        HomeWifiViewModel(get(), get(), params.get(0))
    }

    viewModel<RegisterPetViewModel> {
        RegisterPetViewModel(get())
    }

    viewModel<UpdatePetViewModel> {
        UpdatePetViewModel(get())
    }

    viewModel<WechatCancelViewModel> {
        WechatCancelViewModel(get())
    }

    viewModel<WechatPayViewModel> {
        WechatPayViewModel(get())
    }

    viewModel<PrePayViewModel> {
        PrePayViewModel(get(), get())
    }

    viewModel<NeoSafetyZoneUpdateViewModel> {
        NeoSafetyZoneUpdateViewModel(get())
    }

    viewModel<NeoSafetyZoneToggleViewModel> {
        NeoSafetyZoneToggleViewModel(get())
    }

    viewModel<NeoSafetyZoneAddViewModel> {
        NeoSafetyZoneAddViewModel(get())
    }

    // Three dependencies are resolved here, unlike the other Neo safety-zone entries above, which
    // each take one.
    viewModel<NeoSafetyZoneDeleteViewModel> {
        NeoSafetyZoneDeleteViewModel(
            get(),
            get(),
            get()
        )
    }

    viewModel<LocationCacheViewModel> {
        LocationCacheViewModel(get())
    }

    viewModel<AcceptLocationShareViewModel> {
        AcceptLocationShareViewModel(get())
    }

    viewModel<UpdateWalkFriendProfileViewModel> {
        UpdateWalkFriendProfileViewModel(get())
    }

    viewModel<WalkReportPathViewModel> {
        WalkReportPathViewModel(get())
    }

    viewModel<ShareReportViewModel> {
        ShareReportViewModel(get())
    }

    viewModel<ShareWalkReportViewModel> {
        ShareWalkReportViewModel(get())
    }

    viewModel<WalkPetReportViewModel> {
        WalkPetReportViewModel(get())
    }

    viewModel<PawfitIdViewModel> {
        PawfitIdViewModel(get())
    }

    viewModel<LiveShareViewModel> {
        LiveShareViewModel(get())
    }

    viewModel<ShareWalkViewModel> {
        ShareWalkViewModel(get())
    }

    viewModel<DeleteWalkPetViewModel> {
        DeleteWalkPetViewModel(get())
    }

    viewModel<CreateWalkFriendViewModel> {
        CreateWalkFriendViewModel(get())
    }

    viewModel<DeleteWalkFriendViewModel> {
        DeleteWalkFriendViewModel(get())
    }

    // Takes two dependencies, while the neighbouring walk-related entries take one each, and each
    // get() is still matched by type alone.
    viewModel<PawfitWalkViewModel> {
        PawfitWalkViewModel(get(), get())
    }

    viewModel<CreateWalkPetViewModel> {
        CreateWalkPetViewModel(get())
    }

    viewModel<UploadFileViewModel> {
        UploadFileViewModel(get(), get())
    }

    viewModel<BreedLoadViewModel> {
        BreedLoadViewModel(get())
    }

    viewModel<QueryOtherAccountViewModel> {
        QueryOtherAccountViewModel(get())
    }

    viewModel<AddWalkFriendViewModel> {
        AddWalkFriendViewModel(get())
    }

    viewModel<AcceptWalkFriendViewModel> {
        AcceptWalkFriendViewModel(get())
    }

    viewModel<WalkFriendListViewModel> {
        WalkFriendListViewModel(get())
    }

    viewModel<ListWalkViewModel> {
        ListWalkViewModel(get())
    }

    // From here to the end of the module, every entry uses a definition value instead of a lambda,
    // so their constructor arguments and any runtime parameters are set in those values, not in
    // this block.
    viewModel<PawfitWalkBluetoothViewModel>(definition = PawfitWalkBluetoothViewModelDefinition)

    viewModel<AdViewModel>(definition = AdViewModelDefinition)

    viewModel<ShareLocationViewModel>(definition = ShareLocationViewModelDefinition)

    viewModel<TransferViewModel>(definition = TransferViewModelDefinition)

    viewModel<AcceptTrackerPermissionViewModel>(definition = AcceptTrackerPermissionViewModelDefinition)

    // This is the last binding in the block. A new ViewModel needs its own entry here, or
    // injecting it by type fails with a missing-definition error.
    viewModel<CheckPrepaidViewModel>(definition = CheckPrepaidViewModelDefinition)
}
